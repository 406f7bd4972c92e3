/*
 * Adds no fields of its own; only code and msg are available.
 */
package com.dramevio.facecamera.entity;

public class Textstrentity extends Codeentity {
}
