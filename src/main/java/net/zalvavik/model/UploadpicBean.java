package net.zalvavik.model;

/**
 * The "uploadpic" page action.
 */
public class UploadpicBean extends ActionBean {
}
