package fr.zenberel.modules.lifts.core.model;

import android.graphics.Color;

import fr.zenberel.modules.common.utils.StringUtils;

import java.io.Serializable;

/**
 * A station's information, with the message it broadcasts.
 */
public class Info implements Serializable {

	/**
	 * Null when the station sent no message.
	 */
	private MessageDiffusion messageDiffusion;

	public MessageDiffusion getMessageDiffusion() {
		return messageDiffusion;
	}

	/**
	 * Serializable like Info, so the whole object can travel in a Bundle.
	 */
	public static class MessageDiffusion implements Serializable {

		private boolean active;
		private String text;
		private String fontColor;

		public boolean canShowMessageDiffusion() {
			return active && StringUtils.hasLength(text);
		}

		public String getText() {
			return text;
		}

		/**
		 * The colour given as "#RRGGBB", black when none is given.
		 */
		public int getFontColor() {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse. Only
			// null falls back to black.
			return fontColor == null ? Color.BLACK : Color.parseColor(fontColor);
		}
	}
}
