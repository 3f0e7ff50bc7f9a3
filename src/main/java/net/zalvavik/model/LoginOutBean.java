package net.zalvavik.model;

/**
 * The "loginout" page action.
 */
public class LoginOutBean extends ActionBean {
}
