/*
 * Holds a constant path string, ENGINE_REG, that begins with a slash.
 */
package rugby.flyer.cocole.utils;

public class ExApi {

    //-----------事件上报----
    public static final String ENGINE_REG = "/engineReg";
}
