package com.j3d.generics.message.impl;

import com.j3d.generics.message.Message;

public class WorstMessage extends MultiMessage {

    /**
     * Look at all messages and pick the worst and return it.
     * @return 
     */
    @Override
    public Message getResolvedMessage() {
	// Starts at None, so messages with severity None or no worse than None are never picked and an
	// all-None list yields an EmptyMessage.
	Message worst = new EmptyMessage();
	for (Message msg : this) {
	    // Strictly worse only, so on a tie the earliest message stays.
	    if (msg.getSeverity().isWorseThan(worst.getSeverity())) {
		worst = msg;
	    }
	}
	return worst;
    }
}
