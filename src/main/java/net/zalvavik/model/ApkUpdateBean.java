/*
 * Data holder for the update-check reply: it adds to the fields inherited from Resp the apk path,
 * the version number, a force flag and a prompt text. All four are strings, the force flag
 * included, and only the path has a getter.
 */
package net.zalvavik.model;

import net.zalvavik.appcommons.types.Resp;

/**
 * Reply of the update check info/productor/: the apk path, its version, force flag and prompt.
 */
public class ApkUpdateBean extends Resp {

	private String path;
	private String versionnumber;
	private String isForce;
	private String promptText;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setVersionnumber(String versionnumber) {
		this.versionnumber = versionnumber;
	}

	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}

	public void setPromptText(String promptText) {
		this.promptText = promptText;
	}
}
