package edu.sydalor.cs.icl.rest.swing;

/**
 * Entry shown by ListRenderer: the message becomes the row text and the tooltip its hover text.
 */
class ListItem {
    private String  message = null;

    private String  tooltip = null;

    private boolean answer  = false;

    public ListItem(String message, String tooltip) {
        super();

        this.message = message;
        this.tooltip = tooltip;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (obj instanceof ListItem) {
            ListItem li = (ListItem) obj;

            // Throws NullPointerException if this item's message or tooltip is null; the answer
            // flag plays no part in equality.
            return message.equals(li.getMessage()) && tooltip.equals(li.getTooltip());
        }

        return false;
    }

    /**
     * @return Returns the message.
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return Returns the tooltip.
     */
    public String getTooltip() {
        return tooltip;
    }

    /**
     * @return Returns the answer.
     */
    public boolean isAnswer() {
        return answer;
    }

    /**
     * @param answer The answer to set.
     */
    public void setAnswer(boolean answer) {
        this.answer = answer;
    }

}
