/*
 * A plain data holder for one conversation component, built with its type and then filled in by
 * whoever reads the conversation data.
 */
package com.soldevia.game.flare;

/**
 * One line of an NPC conversation: a dialog line, a group tag, a requirement that decides whether
 * its group is offered, or an action run when the conversation passes it. Text types use text,
 * the others value.
 */
public final class Event_Component {

    public enum EVENT_COMPONENT_TYPE {
        EC_NPC_DIALOG_THEM, EC_NPC_DIALOG_YOU, EC_NPC_DIALOG_GROUP,
        EC_REQUIRES_STATUS, EC_REQUIRES_NOT_STATUS,
        EC_REQUIRES_CURRENCY, EC_REQUIRES_NOT_CURRENCY,
        EC_REQUIRES_ITEM, EC_REQUIRES_NOT_ITEM,
        EC_REQUIRES_LEVEL, EC_REQUIRES_NOT_LEVEL,
        EC_REQUIRES_CLASS, EC_REQUIRES_NOT_CLASS,
        EC_SET_STATUS, EC_UNSET_STATUS,
        EC_REWARD_ITEM, EC_REWARD_CURRENCY, EC_REMOVE_ITEM, EC_REMOVE_CURRENCY
    }

    public EVENT_COMPONENT_TYPE type;
    /**
     * Starts as an empty string rather than null, so the dialog types can be read before any text
     * has been set.
     */
    public String text = "";
    public int value;

    public Event_Component(EVENT_COMPONENT_TYPE type) {
        this.type = type;
    }
}
