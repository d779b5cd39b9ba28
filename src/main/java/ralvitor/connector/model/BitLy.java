package ralvitor.connector.model;

/**
 * Answer of the URL shortener: {"status_code":200,"data":{"url":..,"long_url":..}}.
 */
public class BitLy {

    private Data data;

    /**
     * Null when the answer carries no data, as on an error status.
     */
    public String getShortUrl() {
        return data == null ? null : data.url;
    }

    public class Data {
        private String url;
    }
}
