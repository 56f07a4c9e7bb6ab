-- inv_data: car-wash transactions of 洗車交易資料 (InvoiceWindow, WashVoidDialog, ShiftChangeWindow). Re-runnable.
-- shift: ROC 'yyyMMdd_n'; void 1 = 作廢 (mark gets ' 站務作廢'). Sample rows: yesterday's shift 1.
drop table if exists d_wash_tran;
create table d_wash_tran (invoice varchar(10) not null, shift varchar(9) not null, tran_time varchar(19) not null default '',
  amt integer not null default 0, void integer not null default 0, mark varchar(60) not null default '', primary key (invoice, shift));
insert into d_wash_tran (invoice, shift, tran_time, amt)
  select 'WA' || lpad(n::text, 8, '0'), lpad((extract(year from current_date - 1)::int - 1911)::text, 3, '0') || to_char(current_date - 1, 'MMDD') || '_1',
         to_char(current_date - 1, 'YYYY/MM/DD') || ' 0' || n || ':00:00', 100 * n
  from generate_series(1, 3) n;
