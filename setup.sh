#!/usr/bin/env bash
# Makes this machine ready for the program: installs what is missing (MariaDB, Redis, ffmpeg),
# starts MariaDB and Redis when they don't answer, creates the database and its user, links
# /usr/local/bin/ffmpeg, creates /data/app/tmp/mpg and starts the OSS stand-in (stubs/oss_stub.py).
set -e
cd "$(dirname "$0")"
need=""
[ -x /usr/sbin/mariadbd ] || need="$need mariadb-server"
command -v redis-server >/dev/null || need="$need redis-server"
[ -x /usr/bin/ffmpeg ] || need="$need ffmpeg"
if [ -n "$need" ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $need
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
    for i in $(seq 30); do mariadb-admin ping >/dev/null 2>&1 && break; sleep 1; done
fi
redis-cli ping >/dev/null 2>&1 || redis-server --daemonize yes --bind 127.0.0.1 --port 6379 --save "" --appendonly no
mariadb -uroot -e "CREATE DATABASE IF NOT EXISTS simple DEFAULT CHARACTER SET utf8mb4;
    CREATE USER IF NOT EXISTS 'simple'@'localhost' IDENTIFIED BY 'simple';
    CREATE USER IF NOT EXISTS 'simple'@'127.0.0.1' IDENTIFIED BY 'simple';
    GRANT ALL ON simple.* TO 'simple'@'localhost'; GRANT ALL ON simple.* TO 'simple'@'127.0.0.1';"
[ -e /usr/local/bin/ffmpeg ] || ln -s /usr/bin/ffmpeg /usr/local/bin/ffmpeg
mkdir -p /data/app/tmp/mpg
if ! (exec 3<>/dev/tcp/localhost/9000) 2>/dev/null; then
    nohup python3 stubs/oss_stub.py 9000 /tmp/oss_stub >/tmp/oss_stub.log 2>&1 &
    sleep 1
fi
