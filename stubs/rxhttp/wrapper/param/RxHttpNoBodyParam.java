/*
 * Stand-in for RxHttp 2.5.x's rxhttp.wrapper.param.RxHttpNoBodyParam (generated in the real app):
 * a GET of the url as given.
 */
package rxhttp.wrapper.param;

public class RxHttpNoBodyParam extends RxHttp {

    RxHttpNoBodyParam(String url) {
        super("GET", url);
    }
}
