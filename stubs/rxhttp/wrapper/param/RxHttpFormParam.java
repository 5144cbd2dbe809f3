/*
 * Stand-in for RxHttp 2.5.x's rxhttp.wrapper.param.RxHttpFormParam (generated in the real app):
 * a form POST (application/x-www-form-urlencoded) with its fields.
 */
package rxhttp.wrapper.param;

public class RxHttpFormParam extends RxHttp {

    RxHttpFormParam(String url) {
        super("POST", url);
    }

    public RxHttpFormParam add(String key, Object value) {
        params.put(key, value);
        return this;
    }
}
