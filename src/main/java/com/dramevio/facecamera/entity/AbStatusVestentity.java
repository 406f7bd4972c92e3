/*
 * Adds nothing to Codeentity; only code and msg are carried.
 */
package com.dramevio.facecamera.entity;

public class AbStatusVestentity extends Codeentity {
}
