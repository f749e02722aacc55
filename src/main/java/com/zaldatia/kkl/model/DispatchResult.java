package com.zaldatia.kkl.model;

/**
 * The adapters only declare a field of this type.
 */
public class DispatchResult {
}
