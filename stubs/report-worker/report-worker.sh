#!/bin/bash
# Stand-in for the 3S host's server-job worker, which is not part of this program (a plain stand-in, not the real worker).
# The program queues a job as a row of d_report (tran_time, id, code = "<parameters>@@d_tmp<millis>") and waits for
# the progress table d_tmp<millis> (seq, gvalue) to appear and hold "end" at seq=0 (LogUtil.queueServerJob,
# ReportHelper.submitReport). This stand-in takes each queued job, prints it, creates that table with "end" (the job
# itself is not done) and removes the job from the queue. It runs until it is stopped.
# Usage: stubs/report-worker/report-worker.sh [host] [port] [database] [user]; the password is taken from PGPASSWORD.
host=${1:-127.0.0.1} port=${2:-5432} db=${3:-inv_data} user=${4:-postgres}
export PGPASSWORD=${PGPASSWORD:-<db-password>}
sql() { psql -h "$host" -p "$port" -U "$user" -d "$db" -X -q -At "$@"; }
while true; do
  sql -F $'\t' -c "select id, code from d_report" 2>/dev/null | while IFS=$'\t' read -r id code; do
    table=${code##*@@}
    [[ $table =~ ^d_tmp[0-9]+$ ]] || continue
    echo "job $id ${code%@@d_tmp*}: done"
    sql -c "create table if not exists $table (seq integer, gvalue varchar(20)); insert into $table values (0, 'end');
            delete from d_report where code = '${code//\'/\'\'}'"
  done
  sleep 1
done
