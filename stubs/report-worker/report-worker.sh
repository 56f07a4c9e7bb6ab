#!/bin/bash
# Stand-in for the 3S host's server-job worker, which is not part of this program (a plain stand-in, not the real worker).
# The program queues a job as a row of d_report (tran_time, id, code = "<parameters>@@d_tmp<millis>") and waits for
# the progress table d_tmp<millis> (seq, gvalue) to appear and hold "end" at seq=0 (LogUtil.queueServerJob,
# ReportHelper.submitReport). This stand-in takes each queued job, prints it, creates that table with "end" and removes
# the job from the queue. Of the jobs themselves it does only 建班報 (d_cmn_create): the new shift's d_cmn rows, one per
# island that pos_data gun_total has for it (the items are then computed by the program's 重建班報). It runs until stopped.
# Usage: stubs/report-worker/report-worker.sh [host] [port] [database] [user]; the password is taken from PGPASSWORD.
host=${1:-127.0.0.1} port=${2:-5432} db=${3:-inv_data} user=${4:-postgres}
export PGPASSWORD=${PGPASSWORD:-<db-password>}
sql() { psql -h "$host" -p "$port" -U "$user" -d "$db" -X -q -At "$@"; }
while true; do
  sql -F $'\t' -c "select id, code from d_report" 2>/dev/null | while IFS=$'\t' read -r id code; do
    table=${code##*@@}
    [[ $table =~ ^d_tmp[0-9]+$ ]] || continue
    shift=${code%@@d_tmp*}
    echo "job $id $shift: done"
    if [ "$id" = d_cmn_create ] && [[ $shift =~ ^[0-9]{7}_[0-9A-Z]$ ]]; then
      for island in $(psql -h "$host" -p "${POS_PORT:-16888}" -U sa -d pos_data -X -q -At -c "select distinct island from gun_total where shift = '$shift'"); do
        sql -c "insert into d_cmn (shift, island) values ('$shift', '$island') on conflict do nothing"
      done
    fi
    sql -c "create table if not exists $table (seq integer, gvalue varchar(20)); insert into $table values (0, 'end');
            delete from d_report where code = '${code//\'/\'\'}'"
  done
  sleep 1
done
