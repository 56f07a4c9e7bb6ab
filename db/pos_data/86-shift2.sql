-- pos_data: gun_total, each nozzle's meter totals at a shift's end (建班報 checks the new shift has them)
drop table if exists gun_total;
create table gun_total (shift varchar(9) not null, island varchar(2) not null, gun_no varchar(2) not null, total numeric(12,2) not null default 0,
  primary key (shift, island, gun_no));
insert into gun_total
  select (extract(year from current_date)::int - 1911)::text || to_char(current_date, 'MMDD') || '_1', i, g, 10000
  from (values ('01', '01'), ('01', '02'), ('02', '03')) t(i, g);
