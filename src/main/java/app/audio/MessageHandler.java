package app.audio;

import android.os.Handler;
import android.os.Message;

public class MessageHandler extends Handler
{
	/** This interface must be implement by any class whish wants to receive the messages */
	public interface MessageListener
	{
		/**
		 * This method will be invoked when a message is received
		 * @param msg the message object
		 */
		void onMessage(Message msg);
	}

	// The registered MessageListener
	private MessageListener listener;

	/** Used to register a listener. Only one listener can be registered at a time */
	public void setListener(MessageListener listener)
	{
		this.listener = listener;
	}

	/** Handle a message */
	@Override
	public void handleMessage(Message msg)
	{
		// if there is a listener register, than give the message
		if (listener != null) {
			listener.onMessage(msg);
		}

		// Pass the message to its parents
		super.handleMessage(msg);
	}
}
