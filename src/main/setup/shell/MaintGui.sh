#!/bin/sh
# MaintGui of the server in ${install.path}
exec "${jre}" -cp "${install.path}/lib/${main.jar}.${jar}" MaintGui "$@"
