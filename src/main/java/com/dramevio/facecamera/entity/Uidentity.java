/*
 * Adds no fields; callers read only the inherited code and msg.
 */
package com.dramevio.facecamera.entity;

public class Uidentity extends Codeentity {
}
