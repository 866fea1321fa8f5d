// Stand-in for the AIR runtime's FREExtension (com.adobe.fre): the type the runtime loads as the ANE's initializer.
package com.adobe.fre;

public interface FREExtension {
    FREContext createContext(String contextType);

    void initialize();

    void dispose();
}
