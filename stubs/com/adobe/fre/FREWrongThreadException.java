// Stand-in for the AIR runtime's FREWrongThreadException (com.adobe.fre).
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
