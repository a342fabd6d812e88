/*
 * Holds the chainable options that InputBoxDialog reads once in onCreate; changing them after the
 * dialog is created does not alter it.
 */
package pay.winner.cn.paylibrary.config;

/**
 * Settings of an InputBoxDialog: title, confirm text, whether a close button and the code row show.
 */
public class DialogConfigBuilder {
	/**
	 * With an empty confirm text InputBoxDialog keeps the text from its layout.
	 */
	private String title = "";
	private String confirmText = "";
	/**
	 * By default the close button shows and the code row is hidden.
	 */
	private boolean showClose = true;
	private boolean showCode = false;

	public DialogConfigBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public DialogConfigBuilder setConfirmText(String confirmText) {
		this.confirmText = confirmText;
		return this;
	}

	public DialogConfigBuilder setShowClose(boolean showClose) {
		this.showClose = showClose;
		return this;
	}

	public DialogConfigBuilder setShowCode(boolean showCode) {
		this.showCode = showCode;
		return this;
	}

	public String getTitle() {
		return title;
	}

	public String getConfirmText() {
		return confirmText;
	}

	public boolean isShowClose() {
		return showClose;
	}

	public boolean isShowCode() {
		return showCode;
	}
}
