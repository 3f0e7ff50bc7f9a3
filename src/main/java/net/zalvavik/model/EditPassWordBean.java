package net.zalvavik.model;

/**
 * The "editpassword" page action.
 */
public class EditPassWordBean extends ActionBean {
}
