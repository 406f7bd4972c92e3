package com.dramevio.facecamera.entity;

/**
 * Adds nothing to Codeentity; only code and msg are read.
 */
public class Versionentity extends Codeentity {
}
