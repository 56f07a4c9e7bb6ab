-- pos_data: tables read at start (ShiftMarkRefresher, InvRangeSyncer, login). Re-runnable: drops and refills.
-- operators (SystemSettings spec d_operator: 代號, 姓名, 等級 A/B/C/X, 通行碼)
drop table if exists d_operator;
create table d_operator (id varchar(10) primary key, name varchar(20) not null default '', level varchar(1) not null default 'C', password varchar(20) not null default '');
insert into d_operator values ('001', '王小明', 'A', '1234'), ('002', '陳小華', 'C', '5678');

drop table if exists shift;
create table shift (shift integer primary key, begin_time varchar(5) not null default '', end_time varchar(5) not null default '');
insert into shift values (1, '06:00', '14:00'), (2, '14:00', '22:00'), (3, '22:00', '06:00');

-- shift: ROC date 'yyyMMdd' + '_' + shift number, or '_B' for the day's mark
drop table if exists shift_mark;
create table shift_mark (shift varchar(9) primary key, time varchar(19) not null default '', times integer not null default 0, status integer not null default 0);
insert into shift_mark
  select lpad((extract(year from d)::int - 1911)::text, 3, '0') || to_char(d, 'MMDD') || '_' || s,
         to_char(d, 'YYYY/MM/DD') || ' 23:00:00', 1, case when s = 'B' then 0 else 1 end
  from (select current_date - 1 as d) t, unnest(array['1', '2', '3', 'B']) s;

drop table if exists inv_range;
create table inv_range (inv_date varchar(5) not null default '', inv_start varchar(10) not null default '', inv_end varchar(10) not null default '',
  code varchar(1) not null default '', void integer not null default 0, primary key (inv_date, inv_start, code));
