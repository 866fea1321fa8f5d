// Stand-in for the AIR runtime's FREObject (com.adobe.fre): here it carries a string, the only kind this ANE passes.
package com.adobe.fre;

public class FREObject {
    private final String value;

    private FREObject(String value) {
        this.value = value;
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public String getAsString() throws FREWrongThreadException {
        return value;
    }
}
