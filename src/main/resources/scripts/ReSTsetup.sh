# ReSTsetup.sh: the ReST Installer (comm.ReSTSSH, ReSTLocal) echoes this into the
# bash it starts on each location and sources it. It then writes commands to that
# shell and reads their output up to a line that is only the prompt #ReST#.
# The space after the prompt is counted when the echoed command lines are skipped.
# (It is echoed in single quotes: no single quote may stand in it.)
PS1="#ReST# "
PS2=""
unset PROMPT_COMMAND
# plain lines: no escape codes around the prompt
bind "set enable-bracketed-paste off" 2>/dev/null
