#!/bin/sh
# Maint of the server in ${install.path}
exec "${jre}" -cp "${install.path}/lib/${main.jar}.${jar}" Maint "$@"
