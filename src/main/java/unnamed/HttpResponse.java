/*
 * Filled by HttpClient only after a 200 answer.
 */
package unnamed;

/**
 * A host's answer: the body, the host's session id (gsid) and the request's own (csid).
 */
public class HttpResponse {
    public byte[] data;
    /**
     * Null when the host sends no gsid header.
     */
    public String gsid;
    public String csid;
}
