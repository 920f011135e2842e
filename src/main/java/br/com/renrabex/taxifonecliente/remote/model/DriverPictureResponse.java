/*
 * Maps a driver picture reply from XML, keeping status and image as the raw text sent; undeclared
 * elements are skipped and absent ones stay null.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class DriverPictureResponse {

    public static final String STATUS_SUCCESS = "1";

    @Element(required = false)
    private String status;

    @Element(required = false)
    private String image;

    public boolean isSuccess() {
        return status != null
                && status.equals(DriverPictureResponse.STATUS_SUCCESS);
    }

    public String getStatus() {
        return status;
    }

    public String getImage() {
        return image;
    }
}
