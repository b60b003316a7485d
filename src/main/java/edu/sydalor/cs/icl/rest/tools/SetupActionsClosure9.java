/*
 * A list model that always reports a size of zero and returns null for any index, so a list using
 * it shows nothing.
 */
package edu.sydalor.cs.icl.rest.tools;

import javax.swing.AbstractListModel;

class SetupActionsClosure9 extends AbstractListModel {

			private final SetupActions setupActions;

			SetupActionsClosure9(SetupActions setupActions) {
				this.setupActions = setupActions;
			}

			public int getSize() {
				return 0;
			}

			public Object getElementAt(int i) {
				return null;
			}
		}
