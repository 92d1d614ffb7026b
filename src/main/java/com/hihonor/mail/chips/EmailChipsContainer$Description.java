/*
 * Builds the accessibility text for the recipient chips as a string of space-wrapped entries, so
 * whole entries can be tested for and removed. Adding "a@x" then "b@x" gives " a@x  b@x ".
 */
package com.hihonor.mail.chips;

class EmailChipsContainer$Description
{

    private final StringBuilder buffer;


    EmailChipsContainer$Description()
    {
        buffer = new StringBuilder();
    }

    private void reset()
    {
        buffer.setLength(0);
    }

    private String wrap(String s)
    {
        return (new StringBuilder()).append(" ").append(s).append(" ").toString();
    }

    public void add(String s)
    {
        buffer.append(wrap(s));
    }

    public boolean contains2(String s)
    {
        // Match whole entries only, so one address inside another is not taken as present
        return buffer.toString().contains(wrap(s));
    }

    /**
     * Rebuilds the buffer without every occurrence of the wrapped entry, so a duplicate entry is
     * removed along with the first.
     */
    public void remove(String s)
    {
        String s1 = buffer.toString();
        reset();
        buffer.append(s1.replace(wrap(s), ""));
    }

    @Override
    public String toString()
    {
        return buffer.toString();
    }
}
