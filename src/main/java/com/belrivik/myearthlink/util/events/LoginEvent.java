/*
 * Empty class with no members; an instance conveys only its type.
 */
package com.belrivik.myearthlink.util.events;

public class LoginEvent {

}
