package edu.sydalor.cs.icl.rest.swing;

class ListItem {
	
	private String 	message = null;
	private String 	tooltip = null;
	/**
	 * Every new item starts as a non-answer.
	 */
	private boolean answer	= false;
	
	public ListItem(String Message, String Tooltip) {
		this.message = Message;
		this.tooltip = Tooltip;
	}
	
	/**
	 * Items are equal when message and tooltip match; the answer flag is ignored.
	 */
	public boolean equals(Object o) {
		if ( o instanceof ListItem ) {
			ListItem li = (ListItem) o;
			// Throws NullPointerException if this item's message or tooltip is null; the other
			// item's may be null.
			return ( ( this.message.equals(li.getMessage()) ) && 
                     ( this.tooltip.equals(li.getTooltip()) ) );
		}
		else {
			return false;
		}
	}
	
    /**
     * Get the message.
     * 
     * @return the message of the list item.
     */
	public String getMessage() {
		return message;
	}
	
    /**
     * Get the tooltip text of the list item.
     * 
     * @return the tooltip text.
     */
	public String getTooltip() {
		return tooltip;
	}
	
    /**
     * Whether the list item is an answer.
     * 
     * @return true if it is an answer item.
     */
	public boolean isAnswer() {
		return answer;
	}

    /**
     * Set whether the list item is an answer.
     * 
     * @param answer true if it is an answer item.
     */
	public void setAnswer(boolean answer) {
		this.answer = answer;
	}
	
}
