/*
 * Declares no members, and the private constructor keeps the class from ever being instantiated.
 */
package com.hihonor.emailmdm;

final class ExchangeAccount$EasAccountColumns
{
    private ExchangeAccount$EasAccountColumns()
    {
    }

}
