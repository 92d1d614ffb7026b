// Stand-in for Honor's animation scene library com.hihonor.hnanimscene.ParameterInvalidException:
// a scene parameter is missing or of another type.
package com.hihonor.hnanimscene;

public class ParameterInvalidException extends Exception {
    public ParameterInvalidException(String message) {
        super(message);
    }
}
