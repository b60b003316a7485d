/*
 * Focus listener that forwards each focus-lost event to updateRegistry on its Header; focus-gained
 * events do nothing here.
 */
package edu.sydalor.cs.icl.rest.tools;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class HeaderClosure18 extends FocusAdapter {
			
			private final Header header;
			
			HeaderClosure18(Header header) {
				this.header = header;
			}
			
			@Override
	        public void focusLost(FocusEvent evt) {
				header.updateRegistry(evt);
			}
		}
