// Plain stand-in for the platform interface kd.bos.form.IClientViewProxy: what is sent to the client.
package kd.bos.form;

import java.util.List;

public interface IClientViewProxy {

    /**
     * Appends a row of bound values to the grid of that key.
     */
    void appendRow(String key, List<Object> values);
}
