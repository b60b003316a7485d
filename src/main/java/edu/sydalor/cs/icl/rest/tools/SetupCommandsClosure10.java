/*
 * Focus listener that passes each focus-lost event unchanged to jtfFocusLost on the SetupCommands
 * instance supplied at construction; focus gains do nothing.
 */
package edu.sydalor.cs.icl.rest.tools;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SetupCommandsClosure10 extends FocusAdapter {
		
			private final SetupCommands setupCommands;

			SetupCommandsClosure10(SetupCommands setupCommands) {
				this.setupCommands = setupCommands;
			}

			@Override
			public void focusLost(FocusEvent evt) {
				setupCommands.jtfFocusLost(evt);
			}
		}
