// Stand-in for RxHttp (rxhttp.wrapper.param.RxHttp, not served): form POSTs relative to a base URL.
package rxhttp.wrapper.param;

public final class RxHttp {

    private static String baseUrl = "";

    private RxHttp() {
    }

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    public static RxHttpFormParam postForm(String url) {
        return new RxHttpFormParam(baseUrl + url);
    }
}
