/*
 * Lists the states AuthHelper publishes for sign-in; Idle is both the start value and the reset
 * value.
 */
package com.cisco.cia.auth;

public enum LoginState {
    Idle,
    LoggedIn,
    InvalidToken,
    LoginFailed,
}
