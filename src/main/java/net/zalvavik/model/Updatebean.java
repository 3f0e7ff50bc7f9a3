package net.zalvavik.model;

/**
 * The "checkupdate" page action.
 */
public class Updatebean extends ActionBean {
}
