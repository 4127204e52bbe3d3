/*
 * Requests images only; MediaSuspendingTask picks ImageMediaReader for the "image" type.
 */
package rugby.flyer.cocole.album.bean;

/**
 * Picks images.
 */
public class FunctionImageBean extends FunctionBean {

    @Override
    public String getMediaType() {
        return "image";
    }
}
