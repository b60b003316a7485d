/*
 * Focus listener that hands every focus-lost event to updateRegistry on its Header; focus-gained
 * events use FocusAdapter's empty default.
 */
package edu.sydalor.cs.icl.rest.tools;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class HeaderClosure10 extends FocusAdapter {
			
			private final Header header;
			
			HeaderClosure10(Header header) {
				this.header = header;
			}
			
			@Override
	        public void focusLost(FocusEvent evt) {
				header.updateRegistry(evt);
			}
		}
