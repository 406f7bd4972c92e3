/*
 * Holds one origin string and, unlike most entities here, does not extend Codeentity.
 */
package com.dramevio.facecamera.entity;

public class Cityentity {
    private String origin;

    public String getOrigin() {
        return origin;
    }
}
