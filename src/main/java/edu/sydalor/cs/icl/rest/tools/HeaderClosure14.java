/*
 * Focus listener that hands each focus-lost event to updateRegistry on its Header; focus-gained
 * events fall to FocusAdapter's no-op.
 */
package edu.sydalor.cs.icl.rest.tools;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class HeaderClosure14 extends FocusAdapter {
			
			private final Header header;
			
			HeaderClosure14(Header header) {
				this.header = header;
			}
			
			@Override
	        public void focusLost(FocusEvent evt) {
				header.updateRegistry(evt);
			}
		}
