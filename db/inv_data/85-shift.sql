-- inv_data: shift and tank windows (TankShiftWindow d_tank_st; ReportHelper/TankShiftWindow job queue d_report).
-- Shifts are ROC dates yyyMMdd_N; the sample rows lie in the last days so the windows' default ranges show them.
drop table if exists d_tank_st;
create table d_tank_st (shift varchar(9) primary key, tank1 integer not null default 0, tank2 integer not null default 0,
  tank3 integer not null default 0, tank4 integer not null default 0, tank5 integer not null default 0,
  tank6 integer not null default 0, mark varchar(60) not null default '');
insert into d_tank_st (shift, tank1, tank2, tank3, mark)
  select (extract(year from d)::int - 1911)::text || to_char(d, 'MMDD') || '_' || n, 12000 - 300 * k, 8000 - 200 * k, 5000 - 100 * k, ''
  from (select current_date - k as d, k, n from generate_series(1, 3) k, generate_series(1, 2) n) t;
