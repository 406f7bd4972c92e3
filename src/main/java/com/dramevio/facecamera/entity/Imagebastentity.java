/*
 * Adds no fields; callers can read only Codeentity's code and msg.
 */
package com.dramevio.facecamera.entity;

public class Imagebastentity extends Codeentity {
}
