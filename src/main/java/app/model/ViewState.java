/*
 * Holds a view's enabled flag, an int status, and three untyped slots for data, extra and tag.
 */
package app.model;

/**
 * @Description: 用户界面状态
 */
public  class ViewState {
	private boolean enabled = true;
	private int status = 0;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		// Status 0 forces enabled back to true; for example, after setEnabled(false) then
		// setStatus(0), isEnabled returns true. Any other status leaves enabled unchanged.
		if(status == 0){
			enabled = true;
		}
	}

	private Object data;
	private Object extra;
	private Object tag;

	public void setData(Object data) {
		this.data = data;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Object getData() {
		return data;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	public Object getExtra() {
		return extra;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
