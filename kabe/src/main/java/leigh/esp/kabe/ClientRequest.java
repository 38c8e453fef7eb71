/*
 * Wraps a servlet request and response pair so services can read the body, write the answer and
 * set status and content type without the servlet API. Each call forwards straight to the wrapped
 * object.
 */
package leigh.esp.kabe;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * One request on a bus and its answer. The status is 200 until set.
 */
public class ClientRequest {
    private final HttpServletRequest request;
    private final HttpServletResponse response;

    public ClientRequest(final HttpServletRequest request, final HttpServletResponse response) {
        this.request = request;
        this.response = response;
    }

    /**
     * The path with its query, e.g. "/grid/x?y".
     */
    public String getPath() {
        // getQueryString is null when the URL has no query, so the "?" is added only when a query
        // exists. For example, "/grid/x" comes back unchanged.
        final String query = request.getQueryString();
        return query == null ? request.getRequestURI() : request.getRequestURI() + "?" + query;
    }

    public void setStatus(final int status) {
        response.setStatus(status);
    }

    public void setContentType(final String contentType) {
        response.setContentType(contentType);
    }

    public InputStream getInputStream() throws IOException {
        return request.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return response.getOutputStream();
    }
}
