/*
 * The immutable outcome of a request, built only through success or failure. A failure carries the
 * exception with no model, and a success carries the model and its raw JSON.
 */
package rugby.flyer.cocole.lief.unity_sward;

/**
 * The outcome of a request: the parsed model and the raw "data" JSON, or the failure.
 */
public class FuelResult<T> {

    private final boolean success;
    private final T model;
    private final String json;
    private final FuelException e;

    private FuelResult(boolean success, T model, String json, FuelException e) {
        this.success = success;
        this.model = model;
        this.json = json;
        this.e = e;
    }

    public static <T> FuelResult<T> success(T model, String json) {
        return new FuelResult<>(true, model, json, null);
    }

    public static <T> FuelResult<T> failure(FuelException e) {
        // A failure has a null model and an empty json string rather than a null one.
        return new FuelResult<>(false, null, "", e);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getModel() {
        return model;
    }

    public String getJson() {
        return json;
    }

    public FuelException getE() {
        return e;
    }
}
