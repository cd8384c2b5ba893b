#!/bin/sh
# Usage-level change script run by the control agent simulator as
#   setlevel.sh STATION LEVEL
# It changes nothing; exit status 0 reports the change as done.
echo "Usage level of station $1 set to $2"
exit 0
