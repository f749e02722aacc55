/*
 * Empty marker interface that declares no methods.
 */
package com.zaldatia.kkl.listener;

public interface ISelect {

}
