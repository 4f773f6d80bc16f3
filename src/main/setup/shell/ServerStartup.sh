#!/bin/sh
# Starts the server on ${host.name}:${port.number} with the catalog in ${install.path}/db
exec "${jre}" -cp "${install.path}/lib/${main.jar}.${jar}" ServerStartup "$@" "${host.name}" ${port.number} "firstsql@${install.path}/db"
