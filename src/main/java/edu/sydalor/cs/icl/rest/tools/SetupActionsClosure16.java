/*
 * Focus listener that hands each focus-lost event to the shared SetupActions handler jtfFocusLost
 * and ignores focus gained.
 */
package edu.sydalor.cs.icl.rest.tools;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SetupActionsClosure16 extends FocusAdapter {
		
			private final SetupActions setupActions;

			SetupActionsClosure16(SetupActions setupActions) {
				this.setupActions = setupActions;
			}

			@Override
			public void focusLost(FocusEvent evt) {
				setupActions.jtfFocusLost(evt);
			}
		}
