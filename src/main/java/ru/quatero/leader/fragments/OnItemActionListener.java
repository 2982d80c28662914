/*
 * Declares six callbacks, one for each action a user can take on a MeetCard item. Each callback
 * gets the item's list position and the card itself, so the implementer can act on it and update
 * that row.
 */
package ru.quatero.leader.fragments;

import ru.quatero.leader.providers.MeetCard;

public interface OnItemActionListener {

        void onActionTapCard(int position, MeetCard meetCard);

        void onActionDelete(int position, MeetCard meetCard);

        void onActionTapContacts(int position, MeetCard meetCard);

        void onActionSelectTags(int position, MeetCard meetCard);

        void onActionAddToArchive(int position, MeetCard meetCard);

        void onActionRemoveFromArchive(int position, MeetCard meetCard);

    }
