#!/bin/sh
# Remote logger of the server at ${host.name}:${port.number}, set in ${install.path}/conf/logger.prop
exec "${jre}" -cp "${install.path}/lib/${main.jar}.${jar}:${install.path}/lib/log4j.${jar}" -Dlogger.home="${install.path}" COM.RalbeTo.tools.RemoteLogger "$@"
