package com.dorteren.navi.data;

/**
 * Map state holder; Jni_Cross declares a field of this type.
 */
public class MapStruct {
}
